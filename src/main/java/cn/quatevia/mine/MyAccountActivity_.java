/*
 * Extends MyAccountActivity with view binding, preference injection, click wiring, result routing
 * and an intent builder. onCreate installs this activity's own notifier while init_ creates
 * userPref and registers the activity as a listener, then restores the previous notifier and sets
 * the layout. Setting the layout fires onViewChanged, which looks up every view field, attaches
 * click listeners that forward to the parent's onClick handlers, and finally calls onInit.
 * onActivityResult sends each known request code to its matching parent handler. IntentBuilder_
 * starts the activity from a context or a support fragment; from a fragment, results are delivered
 * back to that fragment.
 */
package cn.quatevia.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.quatevia.R;
import cn.quatevia.component.AccountPageItem;
import cn.quatevia.component.NaviBar;
import cn.quatevia.prefs.UserPref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyAccountActivity_
        extends MyAccountActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Listeners registered while this notifier is the current one are told each time the content
     * view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes init_ register the listener on it. Putting
        // the previous notifier back afterwards leaves any outer notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The view fields stay null until this call triggers onViewChanged, so the parent's
        // onCreate, which runs earlier, cannot use them.
        setContentView(R.layout.activity_my_account);
    }

    private void init_(Bundle savedInstanceState) {
        // Created before super.onCreate, so the parent's onCreate can already read user
        // preferences.
        userPref = new UserPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies, so the fields are looked up again and onInit runs
        // again whenever the content view is replaced.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        // The fragment overload keeps the fragment, so a result started through startForResult
        // returns to the fragment.
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is found by id; a view missing from the layout leaves its field null.
        itemHeight = ((AccountPageItem) hasViews.findViewById(R.id.item_height));
        scrollView = ((ScrollView) hasViews.findViewById(R.id.scrollView));
        mainLayout = ((LinearLayout) hasViews.findViewById(R.id.ll_main_layout));
        naviBar = ((NaviBar) hasViews.findViewById(R.id.navi));
        itemName = ((AccountPageItem) hasViews.findViewById(R.id.item_name));
        itemGender = ((AccountPageItem) hasViews.findViewById(R.id.item_gender));
        itemArea = ((AccountPageItem) hasViews.findViewById(R.id.item_area));
        itemNickName = ((AccountPageItem) hasViews.findViewById(R.id.item_nickname));
        avatar = ((ImageView) hasViews.findViewById(R.id.avatar));
        itemCorporation = ((AccountPageItem) hasViews.findViewById(R.id.item_corporation));
        itemWeight = ((AccountPageItem) hasViews.findViewById(R.id.item_weight));
        itemAge = ((AccountPageItem) hasViews.findViewById(R.id.item_age));
        // Listeners are attached only to rows that exist, so a missing row simply gets no handler
        // rather than failing.
        if (itemArea!= null) {
            itemArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyAccountActivity_.this.onClickArea();
                }
            });
        }
        if (itemWeight!= null) {
            itemWeight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyAccountActivity_.this.onClickWeight();
                }
            });
        }
        if (itemAge!= null) {
            itemAge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyAccountActivity_.this.onClickAge();
                }
            });
        }
        {
            // The avatar row has no field and is only reached through this local lookup for its
            // click listener.
            View view_item_avatar = hasViews.findViewById(R.id.item_avatar);
            if (view_item_avatar!= null) {
                view_item_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyAccountActivity_.this.onClickAvatar();
                    }
                });
            }
        }
        if (itemNickName!= null) {
            itemNickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyAccountActivity_.this.onClickNickName();
                }
            });
        }
        if (itemGender!= null) {
            itemGender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyAccountActivity_.this.onClickGender();
                }
            });
        }
        if (itemCorporation!= null) {
            itemCorporation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyAccountActivity_.this.onClickCorporation();
                }
            });
        }
        if (itemName!= null) {
            itemName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyAccountActivity_.this.onClickName();
                }
            });
        }
        if (itemHeight!= null) {
            itemHeight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyAccountActivity_.this.onClickHeight();
                }
            });
        }
        // Runs last, after every field and listener is set, so onInit may use any of them.
        onInit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 0 to 3 cover picture selection, camera, crop and the separate selection path; 10
        // to 14 cover the nickname, real name, gender, area and combined age/height/weight
        // editors. Any other code reaches only the super call.
        switch (requestCode) {
            case 0:
                onActivityResultSelectPic(resultCode, data);
                break;
            case 1:
                onActivityResultCameraPic(resultCode, data);
                break;
            case 2:
                onActivityResultCropAvatar(resultCode, data);
                break;
            case 3:
                onActivityResultSelectPicKitkat(resultCode, data);
                break;
            case 10:
                onActivityResultChangeNickName(resultCode, data);
                break;
            case 11:
                onActivityResultChangeRealName(resultCode, data);
                break;
            case 12:
                onActivityResultChangeGender(resultCode, data);
                break;
            case 13:
                onActivityResultChangeArea(resultCode, data);
                break;
            case 14:
                onActivityResultChangeAHW(resultCode, data);
                break;
        }
    }

    /**
     * Builds the launch intent for this activity. The context and fragment constructors differ
     * only in where startForResult delivers the result.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MyAccountActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MyAccountActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A builder made from a fragment starts through that fragment, so the result goes to
            // it; otherwise the base builder starts from the context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
