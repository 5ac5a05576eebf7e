/*
 * Controller constructed with MainActivity; it declares no fields or methods of its own.
 */
package pl.weldevo.bestequalizer;

/**
 * The app's controller for the base activity.
 */
public class MainController implements g.a.b.c.e_2 {

    public MainController(MainActivity mainActivity) {
    }
}
