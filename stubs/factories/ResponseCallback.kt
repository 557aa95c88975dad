// Stand-in for Firebase's component registrar interface: builds components from a container.
package factories

import components.ComponentContainer

interface ResponseCallback {
    fun getComponents(componentContainer: ComponentContainer): Any
}
