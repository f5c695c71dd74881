// Stand-in for org.kymjs.kjframe.widget.ViewHelper: view property setters.
package org.kymjs.kjframe.widget;

import android.view.View;

public class ViewHelper {

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
