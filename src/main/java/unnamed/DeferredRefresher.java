/*
 * Adapts a Controller to Runnable so that each run calls its refresh; a null target fails only
 * when run.
 */
package unnamed;

public final class DeferredRefresher implements Runnable {

    private Controller target;

    public DeferredRefresher(Controller target) {
        this.target = target;
    }

    @Override
    public final void run() {
        target.refresh();
    }

}
