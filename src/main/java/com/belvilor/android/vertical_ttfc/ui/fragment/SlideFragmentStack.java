/*
 * Keeps a bounded stack of fragments inside one FragmentManager, showing the top one in the main
 * frame and hiding the others. A push either toggles the slide menu, when the requested class is
 * already on top, or builds a transaction that reuses a fragment found by its simple-class-name
 * tag or creates a new one, hides the current top and commits. The stack and the cached top are
 * updated 50 ms later by the handler. pop, clear and the handler all change mFragmentStack, and
 * mTopFragment is written only through sync. destroy stops pending handler messages and cancels
 * the background tasks.
 */
package com.belvilor.android.vertical_ttfc.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;
import com.belvilor.android.vertical_ttfc.ui.annotations.BackTop;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Stack;

/**
 * fragment栈
 */
public class SlideFragmentStack {

    /**
     * Entries run from the bottom at index 0 to the top at the end. pushStack removes a class's
     * existing entry before the handler pushes it again, so that class is moved to the top rather
     * than duplicated.
     */
    private Stack<BaseFragment> mFragmentStack;

    private FragmentManager mManager;

    /**
     * Cached top. Between a pushStack commit and the delayed handler message it still refers to
     * the previous fragment, so top() lags the screen by that delay.
     */
    private BaseFragment mTopFragment;

    private MainActivity mActivity;

    private PushAsyncTask mPushAsyncTask;

    private ClearAsyncTask mClearAsyncTask;

    /**
     * Finishes a push on the main thread. The fragment arrives in the message bundle under
     * "fragment", is pushed on the stack and becomes the top. When that push brings the stack to
     * STACK_SIZE, the entry at index 1 is evicted and removed from the manager, while the bottom
     * entry at index 0 is kept. For example, with 9 entries the next push gives size 10, full() is
     * true, and the size drops back to 9.
     */
    private Handler animaHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseFragment fragment = (BaseFragment)msg.getData().getSerializable("fragment");
            mActivity.getSlidMenu().showContent();
            mFragmentStack.push(fragment);
            if (full()) {
                FragmentTransaction ft = mManager.beginTransaction();
                ft.remove(mFragmentStack.remove(1));
                ft.commit();
            }
            sync(fragment);
            mActivity.invalidateView();
        }
    };

    public static final int STACK_SIZE = 10;

    public SlideFragmentStack(Activity activity, FragmentManager manager) {
        mManager = manager;
        mActivity = (MainActivity)activity;
        mFragmentStack = new Stack<BaseFragment>();
    }

    public BaseFragment top() {
        return mTopFragment;
    }

    public int size() {
        return mFragmentStack.size();
    }

    /**
     * Uses exact equality, so this is true only right after the handler's push reaches 10, and the
     * handler then evicts one entry.
     */
    public boolean full() {
        return size() == STACK_SIZE;
    }

    /**
     * Scans from the bottom and returns the first entry whose runtime class equals cl exactly, so
     * subclasses do not match. Returns -1 for an empty stack or when nothing matches.
     */
    public int indexOf(Class cl) {
        int index = -1;
        if (!mFragmentStack.empty()) {
            int count = size();
            for (int i = 0; i < count; i++) {
                if (mFragmentStack.get(i).getClass() == cl) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public BaseFragment getFragmentFromStack(Class cl) {
        int index = indexOf(cl);
        if (index != -1) {
            return mFragmentStack.get(index);
        }
        return null;
    }

    /**
     * Drops any queued handler message, so a push posted within the last 50 ms is never applied to
     * the stack. Also cancels either background task if it exists.
     */
    public void destroy() {
        animaHandler.removeCallbacksAndMessages(null);
        if (null != mPushAsyncTask && !mPushAsyncTask.isCancelled()) {
            mPushAsyncTask.cancel(true);
        }

        if (null != mClearAsyncTask && !mClearAsyncTask.isCancelled()) {
            mClearAsyncTask.cancel(true);
        }
    }

    /**
     * Single writer of mTopFragment; null means nothing is on top.
     */
    private synchronized void sync(BaseFragment fragment) {
        mTopFragment = fragment;
    }

    public void clear() {
        if (!mFragmentStack.empty()) {
            // 移除所有Fragment
            mClearAsyncTask = new ClearAsyncTask();
            mClearAsyncTask.execute();
        }
    }

    /**
     * Removes every stacked fragment in one transaction off the main thread. The stack and the top
     * are reset only in onPostExecute, back on the main thread.
     */
    private class ClearAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // 移除所有Fragment; a copy, as the main thread may push meanwhile
            FragmentTransaction ft = mManager.beginTransaction();
            for (BaseFragment f : new ArrayList<BaseFragment>(mFragmentStack)) {
                ft.remove(f);
            }
            ft.commit();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mFragmentStack.clear();
            sync(null);
            System.gc();
        }
    }

    /**
     * Returns false on an empty stack. Otherwise it discards the top, makes the entry below it the
     * new top and shows it, then passes the request code, result code and data to that fragment's
     * onActivityResult. When the last entry is popped the top becomes null, and nothing is shown
     * or notified.
     */
    public boolean pop(int requestCode, int resultCode, Intent data) {
        if (mFragmentStack.empty()) {
            return false;
        } else {
            BaseFragment topFragment = mFragmentStack.pop();
            // The fragment below becomes the top and is shown again.
            sync(mFragmentStack.empty() ? null : mFragmentStack.peek());
            FragmentTransaction ft = mManager.beginTransaction().remove(topFragment);
            if (null != mTopFragment) {
                ft.show(mTopFragment);
            }
            ft.commit();
            if (null != mTopFragment) {
                mTopFragment.onActivityResult(requestCode, resultCode, data);
            }
            return true;
        }
    }

    /**
     * Ignored while the activity is finishing. Asking for the class already on top only toggles
     * the slide menu. Any exception from the push is logged, not thrown.
     */
    public void push(Class<? extends BaseFragment> fragmentClass, Bundle bundle) {
        if (!mActivity.isFinishing()) {
            try {
                if (mTopFragment != null && mTopFragment.getClass() == fragmentClass) {
                    mActivity.getSlidMenu().toggle();
                } else {
                    pushStack(fragmentClass,bundle);
                }
            } catch (Exception ex) {
                LogUtil.e(ex);
            }
        }
    }

    /**
     * When the class carries BackTop, a click on the slide menu calls the public no-argument
     * method named by the annotation on this fragment instance through reflection, and any failure
     * is logged. Otherwise any earlier click listener is cleared.
     */
    private void registBackTop(final Class<? extends BaseFragment> cls, final BaseFragment fragment) {
        final BackTop backTopAnnotation = cls.getAnnotation(BackTop.class);
        if (null != backTopAnnotation) {
            mActivity.getSlidMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Method m = cls.getMethod(backTopAnnotation.method());
                        m.invoke(fragment);
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            });
        } else {
            mActivity.getSlidMenu().setOnClickListener(null);
        }
    }

    /**
     * Runs the same transaction as pushStack in the background but without hiding the two tagged
     * fragments. The resulting fragment is handed to animaHandler from onPostExecute.
     */
    private class PushAsyncTask extends AsyncTask<Object, Void, Void> {

        BaseFragment fragment;

        @Override
        protected Void doInBackground(Object... params) {
            try {
                Class<? extends BaseFragment> fragmentClass = (Class<? extends BaseFragment>)params[0];
                Bundle bundle = (Bundle)params[1];
                FragmentTransaction ft = mManager.beginTransaction();
                fragment = (BaseFragment)mManager.findFragmentByTag(fragmentClass.getSimpleName());
                if (fragment == null) {
                    fragment = fragmentClass.newInstance();
                } else if (indexOf(fragmentClass) == -1) {
                    mFragmentStack.push(fragment);
                }
                int index = indexOf(fragmentClass);
                if (index != -1) {
                    ft.show(fragment);
                    mFragmentStack.remove(index);
                } else {
                    ft.add(R.id.main_frame, fragment, fragmentClass.getSimpleName());
                    fragment.setArguments(bundle);
                }
                if (!mActivity.isFinishing()) {
                    if (null != mTopFragment) {
                        ft.hide(mTopFragment);
                    }
                    ft.commit();
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putSerializable("fragment", fragment);
            message.setData(bundle);
            animaHandler.sendMessageDelayed(message, 50);
        }
    }

    /**
     * Hides the fragments tagged IntegrationFragment and ZhiDealsFragment, within the caller's
     * transaction, when the manager holds them.
     */
    private void hideTopFragment(FragmentTransaction ft) {
        if (null != mManager.findFragmentByTag("IntegrationFragment")) {
            ft.hide(mManager.findFragmentByTag("IntegrationFragment"));
        }
        if (null != mManager.findFragmentByTag("ZhiDealsFragment")) {
            ft.hide(mManager.findFragmentByTag("ZhiDealsFragment"));
        }
    }

    /**
     * params[0] is the fragment class and params[1] its Bundle. A fragment already in the manager
     * but not on the stack is pushed first, so the lookup below finds it. If the class is on the
     * stack, its fragment is shown and its entry removed, so the handler can push it back at the
     * top. Otherwise the fragment is added to main_frame, tagged with the simple class name, and
     * given the bundle as arguments. Nothing is committed while the activity is finishing.
     */
    private void pushStack(Object... params) {
        BaseFragment fragment = null;
        try {
            Class<? extends BaseFragment> fragmentClass = (Class<? extends BaseFragment>)params[0];
            Bundle bundle = (Bundle)params[1];
            FragmentTransaction ft = mManager.beginTransaction();
            fragment = (BaseFragment)mManager.findFragmentByTag(fragmentClass.getSimpleName());
            if (fragment == null) {
                fragment = fragmentClass.newInstance();
            } else if (indexOf(fragmentClass) == -1) {
                mFragmentStack.push(fragment);
                hideTopFragment(ft);
            }
            int index = indexOf(fragmentClass);
            if (index != -1) {
                ft.show(fragment);
                mFragmentStack.remove(index);
            } else {
                ft.add(R.id.main_frame, fragment, fragmentClass.getSimpleName());
                fragment.setArguments(bundle);
            }
            if (!mActivity.isFinishing()) {
                if (null != mTopFragment) {
                    ft.hide(mTopFragment);
                }
                ft.commit();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // The message is posted even when the transaction threw or was skipped. The stack and the
        // top change only when the handler receives it 50 ms later.
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putSerializable("fragment", fragment);
        message.setData(bundle);
        animaHandler.sendMessageDelayed(message, 50);
    }
}
