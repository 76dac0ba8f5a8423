/*
 * Declares a callback that receives the view of a confirm click.
 */
package com.example.ripples.listener;

import android.view.View;

public interface OnClickConfirmListener {
    void onConfirmClick(View view);
}
