// Stand-in for the app's server: photo posts, tags, activities, likes, comments, follows and circles.
package com.ixdemex.backend;

class FoundApi {

    static void register(Backend b) {
    }
}
