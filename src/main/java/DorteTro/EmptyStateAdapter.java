/*
 * Declares a StateAdapter subtype that adds no members of its own.
 */
package DorteTro;

class EmptyStateAdapter
		extends StateAdapter {
}
