// Stand-in for ExoPlayer 2 (2.x before 2.19 is not served): the view a player shows its video in.
// A real FrameLayout that can sit in layouts; the player stand-in renders nothing, so it stays empty.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private Player player;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }
}
