/*
 * Stand-in for the controller type of the maker's base activity library, which cannot be had.
 */
package g.a.b.c;

public interface e_2 {
}
