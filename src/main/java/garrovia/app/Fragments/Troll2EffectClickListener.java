/*
 * Turns a tap on the view it is set on into HomeFragment.AddVoiceEffect with the effect name
 * "troll2".
 */
package garrovia.app.Fragments;

import android.view.View;

class Troll2EffectClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    Troll2EffectClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.AddVoiceEffect("troll2");
    }
}
