/*
 * Declares an empty public class with no fields or methods.
 */
package cz.ixvevia.nautical_navigator;

public class vymaz {
}
