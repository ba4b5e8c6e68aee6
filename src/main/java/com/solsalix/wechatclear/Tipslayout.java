/*
 * LinearLayout that plays the tips_enter animation each time it is made visible. The animation is
 * loaded and attached once in the two-argument constructor, which is the one used when inflating
 * from XML.
 */
package com.solsalix.wechatclear;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.weixin.lajiqingli.R;

public class Tipslayout extends LinearLayout {

    private Animation animation;

    public Tipslayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        animation = AnimationUtils.loadAnimation(context, R.anim.tips_enter); 
        setAnimation(animation);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // Calling start again replays the animation, even if the view was already visible.
            animation.start();
        }
    }
}
