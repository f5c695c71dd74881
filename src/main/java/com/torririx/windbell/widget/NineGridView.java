/*
 * Grid for showing several images that chooses its column count and width from the adapter's item
 * count. setAdapter(adapter, columnWidth) sets the adapter first and then sizes the grid. One item
 * gets one cell twice as wide as a column. Two or four items get two columns, and three items or
 * more than four get three columns.
 */
package com.torririx.windbell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.kesar.library.widget.ExpandGridView;

public class NineGridView extends ExpandGridView {

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * getLayoutParams() must already be non-null, so call this once the view has been inflated
     * into or added to a parent. Example: 4 items with columnWidth 100 gives 2 columns and width
     * 200, which makes two rows of two.
     */
    public void setAdapter(ListAdapter adapter, int columnWidth) {

        setAdapter(adapter);
        switch (adapter.getCount()) {
            case 1:
                this.setNumColumns(1);// 展示1列
                // Only the single-item case also sets the height, giving a box twice as wide as it
                // is tall (200 by 100 for columnWidth 100).
                this.getLayoutParams().width = columnWidth * 2;// 将宽度重新设置
                this.getLayoutParams().height = columnWidth * 1;
                break;
            case 2:
                this.setNumColumns(2);//展示2列
                this.getLayoutParams().width = columnWidth * 2;//将宽度重新设置
                break;
            case 3:
                this.setNumColumns(3);//展示3列
                this.getLayoutParams().width = columnWidth * 3;//将宽度重新设置
                break;
            case 4:
                this.setNumColumns(2);
                this.getLayoutParams().width = columnWidth * 2;
                break;
            // Covers zero items as well as five or more; for example, 0 or 7 items both give 3
            // columns and width columnWidth * 3.
            default:
                this.setNumColumns(3);
                this.getLayoutParams().width = columnWidth * 3;
                break;
        }
    }
}
