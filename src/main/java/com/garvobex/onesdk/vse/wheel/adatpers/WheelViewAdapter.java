package com.garvobex.onesdk.vse.wheel.adatpers;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Contract for the wheel widget: it asks for a view per index and for blank views, and reuses a
 * prior view when one is passed as convertView. Registered observers are how a wheel learns that
 * getItemsCount or item contents changed.
 */
public interface WheelViewAdapter
{

    /**
     * 获取Wheel可用item的数目
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * 为指定的item创建一个view
     *
     * @param index the item index
     * @param convertView the view convertView:若是复用，则之前复用的使用过的view；若不想复用，传null
     * @param parent the parent view that used in a call {@link View#getLayoutParams()}
     * @return the wheel view （可通过convertView.setLayoutParams重置）
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 使用adapter创建一个空的view
     *
     * @param convertView the view convertView:若是复用，则之前复用的使用过的view；若不想复用，传null
     * @param parent the parent view that used in a call {@link View#getLayoutParams()}
     * @return the wheel view （可通过convertView.setLayoutParams重置）
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册一个数据变化的观察者.
     *
     * @param observer the data oberver
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 反注册一个数据变化的观察者.
     *
     * @param observer the data observer
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
