/*
 * Finds, creates and shows fragments in the activity's R.id.fragment_container. Each fragment is
 * tagged with its class's fully qualified name, so a later lookup for the same class returns the
 * existing instance instead of creating a second one. replaceFragment swaps the container's
 * contents without a back stack entry. addFragment puts a new fragment over the current one,
 * optionally hiding it, and records the transaction so popbackFragment can undo it. Both return
 * the existing or new instance, or null when the class cannot be instantiated.
 */
package com.quadara.elnolin.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quadara.elnolin.android.sdk.R;

import java.util.List;

public class FragmentSwitcher {

    /**
     * Looks up the fragment by the tag the add and replace methods give it, t.getName(), and
     * returns null if there is none. The cast is unchecked, so no type check happens here.
     */
    public static <T> T getFragment(FragmentActivity activity, Class<T> t) {

        @SuppressWarnings("unchecked")
        T fragment = (T) activity.getSupportFragmentManager()
                .findFragmentByTag(t.getName());

        return fragment;
    }

    public static <T> T replaceFragment(FragmentActivity activity, Class<T> t) {
        return replaceFragment(activity, t, null);
    }

    public static <T> T replaceFragment(FragmentActivity activity, Class<T> t,
                                        Bundle bundle) {

        // An existing instance is returned as is, and the bundle is ignored in that case.
        T loadedT = getFragment(activity, t);
        if (loadedT != null) {
            return loadedT;
        }

        try {
            // newInstance needs a public no-argument constructor. Any exception, including a
            // ClassCastException when T is not a Fragment, makes the method return null.
            T realT = t.newInstance();
            Fragment f = (Fragment) realT;
            f.setArguments(bundle);
            // commitAllowingStateLoss lets this run after the activity has saved its state, at the
            // cost of the change being lost if that state is restored.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, f, t.getName())
                    .commitAllowingStateLoss();
            return realT;
        } catch (Exception e) {
            return null;
        }
    }

    public static void popbackFragment(FragmentActivity activity) {
        activity.getSupportFragmentManager().popBackStack();
    }

    public static <T> T addFragment(FragmentActivity activity, Class<T> t, Fragment currentFrag) {
        return addFragment(activity, t, currentFrag, null);
    }

    public static <T> T addFragment(FragmentActivity activity, Class<T> t, Fragment currentFrag, Bundle bundle) {
        List<Fragment> listFragment = activity.getSupportFragmentManager().getFragments();
        // With no fragments yet, there is nothing to hide or return to, so the first screen goes
        // in through replace, with no back stack entry.
        if (listFragment == null || listFragment.size() <= 0) {
            return replaceFragment(activity, t, bundle);
        }

        T loadedT = getFragment(activity, t);
        if (loadedT != null) {
            return loadedT;
        }

        try {
            T realT = t.newInstance();

            Fragment frag = (Fragment) realT;
            frag.setArguments(bundle);

            // Hiding keeps currentFrag alive underneath. Popping the back stack entry removes the
            // new fragment and shows currentFrag again.
            if(currentFrag != null) {
                activity.getSupportFragmentManager().beginTransaction()
                        .hide(currentFrag)
                        .add(R.id.fragment_container, frag, t.getName())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            } else {
                activity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, frag, t.getName())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }

            return realT;
        } catch (Exception e) {
            return null;
        }
    }
}
