/*
 * Keeps one FrameLayout per tab name inside the container, created on first use and hidden until
 * shown, with that tab's pages as stacked child views. push, top and cleanTab work on a stack by
 * name. show flips visibility so that exactly one tab layout is visible and records it in
 * visibleTab, which visiblePage reads.
 */
package com.telbero.android.lib.controller;

import android.view.View;
import android.widget.FrameLayout;

import com.telbero.android.lib.view.custom.SGWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The tabs by name, each a stack of content pages in a layout of the tab container; the last page
 * of a stack is on top.
 */
public class TabController {

    private final FrameLayout container;

    private final Map<String, FrameLayout> tabs = new HashMap<String, FrameLayout>();

    public String visibleTab;

    public TabController(FrameLayout container) {
        this.container = container;
    }

    /**
     * @return the layout of the tab, made when it is new.
     */
    public FrameLayout tab(String name) {
        // Every lookup goes through here, so asking for an unknown name, even from top or
        // cleanTab, creates and adds an empty hidden layout.
        FrameLayout layout = tabs.get(name);
        if (layout == null) {
            layout = new FrameLayout(container.getContext());
            layout.setVisibility(View.GONE);
            container.addView(layout);
            tabs.put(name, layout);
        }
        return layout;
    }

    public void push(String name, SGWebView page) {
        tab(name).addView(page);
    }

    /**
     * @return the top page of the tab, or null.
     */
    public SGWebView top(String name) {
        FrameLayout layout = tab(name);
        // ViewGroup.getChildAt returns null for index -1, so an empty tab yields null instead of
        // throwing.
        return (SGWebView) layout.getChildAt(layout.getChildCount() - 1);
    }

    public SGWebView visiblePage() {
        return visibleTab != null ? top(visibleTab) : null;
    }

    /**
     * Makes the tab the visible one.
     * 
     * @return its layout.
     */
    public FrameLayout show(String name) {
        FrameLayout shown = tab(name);
        for (FrameLayout layout : tabs.values()) {
            layout.setVisibility(layout == shown ? View.VISIBLE : View.GONE);
        }
        visibleTab = name;
        return shown;
    }

    /**
     * Pops the tab (null: the initiator's) back to its root page.
     */
    public void cleanTab(SGWebView initiator, String name) {
        // For example, a stack of root, A, B loses B and then A, leaving root. Each page leaves
        // the layout before it is destroyed.
        FrameLayout layout = tab(name != null ? name : initiator.getNavigationStackTarget());
        while (layout.getChildCount() > 1) {
            SGWebView page = (SGWebView) layout.getChildAt(layout.getChildCount() - 1);
            layout.removeView(page);
            page.destroy();
        }
    }

    /**
     * Removes every tab.
     */
    public void reset() {
        container.removeAllViews();
        tabs.clear();
        visibleTab = null;
    }
}
