// Stand-in for the app's server: takeaway shops and the goods mall: categories, goods, likes, comments.
package com.ixdemex.backend;

class GoodsApi {

    static void register(Backend b) {
    }
}
