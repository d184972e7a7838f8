/*
 * Holds one process-wide PostsChangeListener in a static field. Registering replaces any earlier
 * listener, destroying clears it, and the getter returns null until one is registered.
 */
package com.branonor.gzdj.app.listener;

/**
 * 描述:负责数据的中心
 */
public class DataCenter {
    private static PostsChangeListener postsChangeListener;

    public static PostsChangeListener getPostsChangeListener() {
        return postsChangeListener;
    }
    public static void registerPostsChangeListener(PostsChangeListener listener){
        postsChangeListener = listener;
    }
    public static void destroyPostsChangeListener(){
        postsChangeListener = null;
    }
}
