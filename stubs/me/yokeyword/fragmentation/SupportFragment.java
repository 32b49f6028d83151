// Stand-in for the Fragmentation library (me.yokeyword.fragmentation): a support Fragment with
// navigation on the support FragmentManager (load roots, show/hide, start, pop), a hook run when
// the fragment becomes visible to the user (onSupportVisible), a hook run before the first of
// those (onLazyInitView) and a back-key hook (onBackPressedSupport).
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class SupportFragment extends Fragment implements ISupportFragment {

    private boolean supportVisible;
    private boolean lazyInitDone;
    private Bundle savedState;

    /** Runs once, the first time the fragment becomes visible, just before onSupportVisible. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /** Runs each time the fragment becomes visible: resumed, not hidden, its parent visible. */
    public void onSupportVisible() {
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    /** Opens a fragment on top of this one, in the same container; pop() comes back. */
    public void start(ISupportFragment toFragment) {
        Fragment fragment = (Fragment) toFragment;
        String tag = fragment.getClass().getName();
        getFragmentManager().beginTransaction()
                .add(getId(), fragment, tag)
                .hide(this)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /** Closes the fragment on top of the manager this fragment is in. */
    public void pop() {
        getFragmentManager().popBackStack();
    }

    /** Adds every fragment as a child in the container; only the one at showPosition is shown. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... fragments) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = (Fragment) fragments[i];
            transaction.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /** Shows one child and hides another (nothing is hidden when both are the same). */
    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .show((Fragment) showFragment);
        if (hideFragment != null && hideFragment != showFragment) {
            transaction.hide((Fragment) hideFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        setSupportVisible(!isHidden() && parentVisible());
    }

    @Override
    public void onPause() {
        super.onPause();
        setSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            setSupportVisible(!hidden && parentVisible());
        }
    }

    private boolean parentVisible() {
        Fragment parent = getParentFragment();
        return !(parent instanceof SupportFragment) || ((SupportFragment) parent).supportVisible;
    }

    private void setSupportVisible(boolean visible) {
        if (visible == supportVisible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                onLazyInitView(savedState);
            }
            onSupportVisible();
        }
        if (getHost() == null) {
            return;
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment && child.isResumed() && !child.isHidden()) {
                ((SupportFragment) child).setSupportVisible(visible);
            }
        }
    }

    /**
     * Back key: the shown fragment on top of the manager gets it first (its own children before
     * itself); if none takes it, the manager's back stack is popped.
     */
    static boolean dispatchBack(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof SupportFragment && fragment.isAdded() && !fragment.isHidden()) {
                if (dispatchBack(fragment.getChildFragmentManager())
                        || ((SupportFragment) fragment).onBackPressedSupport()) {
                    return true;
                }
                break;
            }
        }
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }
}
