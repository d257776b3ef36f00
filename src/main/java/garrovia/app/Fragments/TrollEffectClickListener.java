/*
 * Turns a tap on the view it is set on into HomeFragment.AddVoiceEffect with the effect name
 * "troll".
 */
package garrovia.app.Fragments;

import android.view.View;

class TrollEffectClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    TrollEffectClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.AddVoiceEffect("troll");
    }
}
