// Stands in for the kesar library's BadgeView: a TextView badge (the app only declares a field of it).
package com.kesar.library.widget;

import android.content.Context;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
    }
}
