/*
 * Fills a two-variant info screen whose image, text, dialog and link target all depend on an
 * integer flag. After the views are bound, onInit picks one of two text-and-image sets and appends
 * a clickable, underlined suffix to the body text. Tapping that suffix opens a dialog built with
 * the same flag. The button starts the web view activity with a URL and title that the flag also
 * selects.
 */
package cn.quatevia.ui.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.user.WebViewActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Des:Wallet
 */
@EFragment(R.layout.v6_frag_safeguard)
public class WalletInfoFragment extends Fragment {

    @ViewById(R.id.v6_iv_wallet_info_img)
    ImageView ivImage;
    @ViewById(R.id.v6_wallet_info_big_title)
    TextView tvBigTitle;
    @ViewById(R.id.v6_wallet_info_small_title)
    TextView tvSamllTitle;
    @ViewById(R.id.v6_wallet_info_content)
    TextView tvContent;
    @ViewById(R.id.v6_wallet_info_empty)
    TextView tvEmpty;

    V6WalletInfoDialog walletInfoDialog;

    /**
     * A value of 0 selects the first content set in onInit, and any other value selects the
     * second. clickWallet acts only for 0 and 1, so a value such as 2 shows the second content
     * while the button starts nothing.
     */
    int flag = 0;

    /**
     * The displayed text and image follow this value only if it is set before onInit runs, because
     * it is read once there. Later calls still change what the dialog and button do, since both
     * read the flag on each click.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    @AfterViews
    void onInit() {

        String bigTitle = "";
        String smallTitle = "";
        String content = "";
        String emptyTxt = "";
        Drawable image;
        if (flag == 0) {
            bigTitle = "刷刷钱包，小额投资大额回报";
            smallTitle = "每天收益，天天都坐免费公交";
            content = "还在苦恼每天的交通费用超出预算吗？刷刷钱包可以帮到你！你只需要投入小额的零钱到刷刷钱包，就可以高额的收益哦！同时钱包里的资金可以直接充值你的刷刷手环！还不赶紧享受天天做免费公交的优惠？";
            image = getResources().getDrawable(R.drawable.v6_wallet_02);
            emptyTxt = "\n";
        } else  {
            bigTitle = "一份让出行变现的保险";
            smallTitle = "\"步步保\"护航全民健康";
            content = "平时害怕保险水分多？害怕保险不够保障？但无论如何，你买保险都是为了给自己健康一个保障！而“步步保”就是为出行族量身定做的重大疾病保险。";
            image = getResources().getDrawable(R.drawable.v6_wallet_01);
            emptyTxt = "";
        }

        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // Without LinkMovementMethod, taps on the ClickableSpan appended below would never reach
        // its onClick.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder style1 = new SpannableStringBuilder("查看详细");
        // The span runs from index 0 to 4, which is exactly the four characters of the suffix, so
        // the whole suffix is clickable. It is set before the append, so it carries over into the
        // body text.
        style1.setSpan(new PartChargeClick(), 0, 4,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        style.append(style1);
        tvContent.setText(style);

        tvBigTitle.setText(bigTitle);
        tvSamllTitle.setText(smallTitle);
        ivImage.setImageDrawable(image);
        // tvEmpty shows a single newline for flag 0 and nothing otherwise.
        tvEmpty.setText(emptyTxt);

    }

    /**
     * Draws the suffix in the theme color with an underline and opens the dialog when it is
     * tapped.
     */
    public class PartChargeClick extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.v6_safe_pr_color));    //设置文字颜色
            ds.setUnderlineText(true);      //设置下划线

        }

        @Override
        public void onClick(View view) {
            showLoDialog();
        }
    }

    private void showLoDialog() {

        // Each tap builds a new dialog and overwrites the field, so only the latest one stays
        // referenced.
        walletInfoDialog = new V6WalletInfoDialog(getActivity(),flag);
        walletInfoDialog.show();

    }

    @Click(R.id.v6_great_btn)
    void clickWallet() {
        Intent intent = new Intent(getActivity(),WebViewActivity_.class);
        if (flag == 1) {
            intent.putExtra("url", "http://api.wallet-app.example/app-api/thirdapp/adapter/3");
            intent.putExtra("title","步步保");
            startActivity(intent);
        } else if (flag == 0){
            intent.putExtra("url", "https://pay.wallet-app.example/wallet-web/home/index");
            intent.putExtra("title","保障");
            startActivity(intent);
        }

    }

}
