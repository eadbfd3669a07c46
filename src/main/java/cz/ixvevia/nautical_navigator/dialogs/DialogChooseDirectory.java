/*
 * Declares an empty class with no fields or methods.
 */
package cz.ixvevia.nautical_navigator.dialogs;

public class DialogChooseDirectory {
}
