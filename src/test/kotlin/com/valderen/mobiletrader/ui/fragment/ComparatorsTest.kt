/*
 * Checks two list orders used by fragments: positions by creation time, and countries by name.
 */
package com.valderen.mobiletrader.ui.fragment

import com.valderen.mobiletrader.network.model.Country
import com.valderen.mobiletrader.network.model.Position
import org.junit.Assert.assertEquals
import org.junit.Test

class ComparatorsTest {

    @Test
    fun positionsSortNewestFirst() {
        val positions = listOf(10L, 30L, 20L).map { t -> Position().apply { createTime = t } }
        // Larger creation times come first, so 30 precedes 20 and 10.
        assertEquals(listOf(30L, 20L, 10L), positions.sortedWith(CreateTimeComparator()).map { it.createTime })
    }

    @Test
    fun countriesSortByNameWithUppercaseFirst() {
        val countries = listOf("brazil", "Chile", "Argentina").map { n -> Country().apply { name = n } }
        // Capitals sort before small letters, so lowercase "brazil" falls after "Chile".
        assertEquals(listOf("Argentina", "Chile", "brazil"), countries.sortedWith(CountryNameComparator()).map { it.name })
    }
}
