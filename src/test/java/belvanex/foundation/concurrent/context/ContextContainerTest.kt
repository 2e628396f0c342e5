/*
 * Checks that a ContextContainer wrapping a value starts with the invalid id and gives a stable id
 * on repeated registration. The value is reachable through the static get only while it is
 * registered, and the same container can be registered again after it is unregistered.
 */
package belvanex.foundation.concurrent.context

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class ContextContainerTest {

    @Test
    fun registeredContextIsFoundByIdUntilUnregistered() {
        val context = StringBuilder("work")
        val container = ContextContainer(context)
        assertEquals(ThreadLocalId.INVALID_ID, container.contextId)
        val id = container.tryRegister()
        // A second tryRegister on a container that is already registered must give back the same
        // id, not a new one.
        assertEquals(id, container.tryRegister())
        assertSame(context, ContextContainer.get<StringBuilder>(id))
        container.tryUnregister()
        assertNull(ContextContainer.get<StringBuilder>(id))
        assertNull(ContextContainer.get<StringBuilder>(ThreadLocalId.INVALID_ID))
    }

    @Test
    fun aContextRegisteredAgainAfterUnregisterIsFound() {
        val container = ContextContainer(StringBuilder("work"))
        container.tryRegister()
        container.tryUnregister()
        assertEquals("work", ContextContainer.get<StringBuilder>(container.tryRegister()).toString())
    }
}
