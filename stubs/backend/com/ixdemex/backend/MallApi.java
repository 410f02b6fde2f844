// Stand-in for the app's server: the mall home, notices, rankings, nearby restaurants, search and coupons.
package com.ixdemex.backend;

class MallApi {

    static void register(Backend b) {
    }
}
