/*
 * Declares an empty class with no fields or methods.
 */
package org.linphone.core;

public class IpcConfig {
}
