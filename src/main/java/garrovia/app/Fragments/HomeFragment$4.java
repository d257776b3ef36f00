package garrovia.app.Fragments;

import android.view.View;

class HomeFragment$4 implements View.OnClickListener {
    final HomeFragment fragment;

    HomeFragment$4(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the effect name differs from HomeFragment$3, which passes "troll".
        fragment.AddVoiceEffect("troll2");
    }
}
