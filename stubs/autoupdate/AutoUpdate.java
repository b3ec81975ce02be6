// Stands in for the maker's updater autoupdate.jar, which cannot be had; TrackGuru starts it on exit
// through Exec.vmExec with its version. There is no update server, so it only says so and ends.
package autoupdate;

public final class AutoUpdate {
    public static void main(String[] args) {
        System.out.println("AutoUpdate started with version " + (args.length > 0 ? args[0] : "?")
                + ": no update server is there, nothing updated.");
    }
}
