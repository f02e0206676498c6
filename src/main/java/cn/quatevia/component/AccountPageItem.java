/*
 * Builds one row of an account page by inflating a fixed layout into itself and keeping references
 * to its title, content text, right-hand image and inner background layout. When the row is
 * created from XML, seven custom attributes set its text, image, image visibility, text colors and
 * background. After construction, callers can replace the content text and show or hide the right
 * image. The image's visibility is read back from the view itself, so no separate flag can fall
 * out of step with it.
 */
package cn.quatevia.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;

/**
 * 账户页面的条目组件
 */
public class AccountPageItem extends RelativeLayout {

    /**
     * Kept for inflation and attribute lookup, so both constructors assign it before calling
     * inflateViews.
     */
    private Context context = null;
    private TextView title;
    private RelativeLayout account_layout;
    private ImageView rightImg;
    private TextView content;

    /**
     * Code-only constructor: no attributes are applied, so text, image and colors stay as the
     * layout defines them.
     */
    public AccountPageItem(Context context) {
        super(context);
        this.context = context;
        inflateViews();
    }

    public AccountPageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateViews();
        // Must run after inflateViews because it writes into the child views found there.
        initAttributes(attrs);
    }

    private void inflateViews() {
        // With attachToRoot true the layout's views become children of this item and the returned
        // root is this item itself, so the lookups below search those new children.
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.account_page_item, this, true);
        title = (TextView) root.findViewById(R.id.title);
        rightImg = (ImageView)root.findViewById(R.id.detail);
        content = (TextView)root.findViewById(R.id.content);
        account_layout = (RelativeLayout)root.findViewById(R.id.account_layout);
    }

    private void initAttributes(AttributeSet attributeSet) {
        if (attributeSet != null) {
            // Values in the returned array follow the order of this attribute list, so the reads
            // by index 0 to 6 below depend on it.
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, new int[]{
                    R.attr.account_item_title,
                    R.attr.account_item_content,
                    R.attr.account_item_img,
                    R.attr.account_right_visible,
                    R.attr.account_title_color,
                    R.attr.account_content_color,
                    R.attr.account_item_bg});
            String itemTitle = typedArray.getString(0);
            String itemContent = typedArray.getString(1);
            // 0 means the attribute is absent; the image from the layout is then left unchanged.
            int rightImgRes = typedArray.getResourceId(2, 0);
            // The right image counts as visible when the attribute is not given.
            boolean rightVisible = typedArray.getBoolean(3, true);
            int titlecolor = typedArray.getColor(4,getResources().getColor(R.color.white_alpha100));
            int contentcolor = typedArray.getColor(5,getResources().getColor(R.color.white_alpha100));
            // A background of 0 is treated as not set, so a color whose int value is 0 is never
            // applied here.
            int itembg = typedArray.getColor(6,0);
            // Every value has been copied into locals by now, so the array can be recycled before
            // the views are touched.
            typedArray.recycle();

            title.setText(itemTitle);
            content.setText(itemContent);
            if (rightImgRes != 0) {
                rightImg.setImageResource(rightImgRes);
            }

            if (rightVisible){
                if(rightImgRes != 0){
                    rightImg.setImageResource(rightImgRes);
                }
            }else{
                // INVISIBLE keeps the image's space in the layout, so the title and content do not
                // shift.
                rightImg.setVisibility(View.INVISIBLE);
            }
           title.setTextColor(titlecolor);
            content.setTextColor(contentcolor);
            if(itembg != 0){
                account_layout.setBackgroundColor(itembg);
            }
        }
    }

    public void setContent(String contentStr){
        content.setText(contentStr);
    }

    public void setRightImgVisible(boolean visible){
        if( visible){
            rightImg.setVisibility(View.VISIBLE);
        }else{
            rightImg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only VISIBLE reads as true; INVISIBLE and GONE both give false.
     */
    public boolean getRightImgVisible(){
        return rightImg.getVisibility() == View.VISIBLE;
    }

}
