/*
 * Stand-in for the toolkit runtime's activity contract: an activity module takes menu items.
 */
package anywheresoftware.b4a;

public interface B4AActivity {
    void addMenuItem(B4AMenuItem item);
}
