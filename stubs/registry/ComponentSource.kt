// Stand-in for the component framework's container type.
package registry

interface ComponentSource
