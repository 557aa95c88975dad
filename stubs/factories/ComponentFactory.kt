// Stand-in for Firebase's component factory interface: builds a component from a container.
package factories

import components.ComponentContainer

/**
 * Firebase's ComponentFactory is generic in the type of component it returns.
 */
interface ComponentFactory {
    fun create(componentContainer: ComponentContainer): Any
}
