package garrovia.app.Fragments;

import android.view.View;

class HomeFragment$3 implements View.OnClickListener {
    final HomeFragment fragment;

    HomeFragment$3(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the effect name differs from HomeFragment$4, which passes "troll2".
        fragment.AddVoiceEffect("troll");
    }
}
