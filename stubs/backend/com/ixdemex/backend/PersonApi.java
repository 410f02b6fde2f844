// Stand-in for the app's server: profiles, follows, favourites, points, feedback, chat and addresses.
package com.ixdemex.backend;

class PersonApi {

    static void register(Backend b) {
    }
}
