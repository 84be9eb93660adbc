package com.obbero.helpbuild.interfac;

/**
 * 解决只有TextView/imageView的listview中，item不能点击的问题
 *     group child(friendId position)
 *
 */
public interface ListItemClickHelp2 {

    /**
     * Adds a third int to position and id.
     */
    void onClick(int position, int id, int friendId);
    //第一个参数position代表点击item的位置，第二个参数id代表点击的控件（相当于onClick(View view)中的view）
}
