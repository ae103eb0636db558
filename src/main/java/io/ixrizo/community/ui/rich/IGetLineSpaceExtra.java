package io.ixrizo.community.ui.rich;

/**
 * Supplies the extra line spacing for text.
 */
public interface IGetLineSpaceExtra {

	/**
	 * Returns the extra spacing to add between lines of text.
	 */
	int getSpaceExtra();
}
