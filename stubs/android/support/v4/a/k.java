package android.support.v4.a;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.c;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the obfuscated support Fragment: androidx's, whose lifecycle calls reach the short
 * names that the app overrides.
 */
public class k extends Fragment {
    /** The child manager that l() hands out; made again after it is cleared. */
    p C;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        a(activity);
    }

    public void a(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        d(savedInstanceState);
    }

    public void d(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        s();
    }

    public void s() {
        super.onResume();
    }

    @Override
    public void onPause() {
        t();
    }

    public void t() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        c(hidden);
    }

    public void c(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        e(outState);
    }

    public void e(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        b();
    }

    public void b() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        c();
    }

    public void c() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        e();
    }

    public void e() {
        super.onDestroy();
    }

    public void g(Bundle arguments) {
        setArguments(arguments);
    }

    public Bundle g() {
        return getArguments();
    }

    public c i() {
        return (c) getActivity();
    }

    public Resources j() {
        return getResources();
    }

    public p l() {
        if (C == null) {
            C = new p(getChildFragmentManager());
        }
        return C;
    }

    public boolean n() {
        return isAdded();
    }

    public boolean p() {
        return isVisible();
    }

    public View r() {
        return getView();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }
}
