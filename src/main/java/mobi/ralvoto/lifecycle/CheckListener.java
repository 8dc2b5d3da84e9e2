package mobi.ralvoto.lifecycle;

/**
 * Told when the app switches to the free or to the normal mode.
 */
interface CheckListener {
    void onFreeSwitched();

    void onNormalSwitched();
}
