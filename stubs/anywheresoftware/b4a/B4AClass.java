/*
 * Stand-in for the toolkit runtime's class support: a class module's instance holds its own BA.
 */
package anywheresoftware.b4a;

public interface B4AClass {
    boolean IsInitialized();

    abstract class ImplB4AClass implements B4AClass {
        public BA ba;

        /** False until the class's _initialize has created its BA. */
        public boolean IsInitialized() {
            return ba != null;
        }

        public BA getActivityBA() {
            return ba.getActivityBA();
        }
    }
}
