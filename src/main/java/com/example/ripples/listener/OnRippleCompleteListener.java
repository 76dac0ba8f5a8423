/*
 * Declares a callback that receives the view once its ripple completes.
 */
package com.example.ripples.listener;

import android.view.View;

public interface OnRippleCompleteListener {
    void onComplete(View view);
}
