/*
 * Callback for a dismissal and for a new title string.
 */
package unnamed;

public interface TitleCallback {
    void onDismiss();

    void onTitleChanged(String title);
}
