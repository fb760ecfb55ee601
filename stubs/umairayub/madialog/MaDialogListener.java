// Stand-in for MaDialog's button listener (umairayub:madialog).
package umairayub.madialog;

public interface MaDialogListener {
    void onClick();
}
