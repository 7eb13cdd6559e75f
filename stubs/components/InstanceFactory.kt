// Stand-in for the component framework's factory type.
package components

import registry.ComponentSource

interface InstanceFactory {
    fun getReceiver(container: ComponentSource): Any?
}
