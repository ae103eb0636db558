/*
 * Empty bus event; a visible TagDetailFlashFragment reloads its first page when it receives one.
 */
package io.ixrizo.community.ui.tagdetail;

public class TagDetailRefreshEvent {
}
