/* Stand-in for Paddle Lite's runtime library (not on this host): it only loads. */
int paddle_light_api_shared_stand_in;
