// Stand-in for the app's server: shops, dishes, tables, the cart and every kind of order.
package com.ixdemex.backend;

class StoreApi {

    static void register(Backend b) {
    }
}
