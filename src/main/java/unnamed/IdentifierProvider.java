/*
 * Supplies one identifier string through getIdentifier.
 */
package unnamed;

interface IdentifierProvider {
    String getIdentifier();
}
