package unnamed;

/**
 * What the handlers act on; handed in by the library's caller.
 */
public interface Controller {
	void refresh();
}
