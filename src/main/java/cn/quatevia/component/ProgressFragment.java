package cn.quatevia.component;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A fragment that shows a progress spinner until its content is ready, then the content, or an
 * empty text when the content has nothing to show. The three views are laid over the fragment's
 * own layout the first time one of the methods below is called (after onCreateView), and again
 * over each layout that is made after the fragment's view was destroyed.
 */
public class ProgressFragment extends Fragment {

    private View mProgressContainer;
    private FrameLayout mContentContainer;
    private TextView mEmptyView;
    private View mContentView;
    private boolean mContentShown = true;
    private boolean mIsContentEmpty;

    private void ensureContent() {
        ViewGroup root = (ViewGroup) getView();
        // Kept while they lie over the current layout, or while there is none; a layout made after
        // the view was destroyed gets its own.
        if (mContentContainer != null && (root == null || mContentContainer.getParent().getParent() == root)) {
            return;
        }
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        FrameLayout frame = new FrameLayout(getActivity());
        mContentContainer = new FrameLayout(getActivity());
        frame.addView(mContentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView = new TextView(getActivity());
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setVisibility(View.GONE);
        frame.addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressContainer = new ProgressBar(getActivity());
        mProgressContainer.setVisibility(View.GONE);
        frame.addView(mProgressContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContentView(View view) {
        ensureContent();
        if (mContentView != null) {
            mContentContainer.removeView(mContentView);
        }
        mContentView = view;
        mContentContainer.addView(view);
    }

    public void setEmptyText(int resId) {
        setEmptyText(getString(resId));
    }

    public void setEmptyText(CharSequence text) {
        ensureContent();
        mEmptyView.setText(text);
    }

    public void setContentShown(boolean shown) {
        ensureContent();
        mContentShown = shown;
        mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        mContentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(shown && mIsContentEmpty ? View.VISIBLE : View.GONE);
    }

    public void setContentEmpty(boolean isEmpty) {
        ensureContent();
        mIsContentEmpty = isEmpty;
        if (mContentView != null) {
            mContentView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
        mEmptyView.setVisibility(mContentShown && isEmpty ? View.VISIBLE : View.GONE);
    }
}
