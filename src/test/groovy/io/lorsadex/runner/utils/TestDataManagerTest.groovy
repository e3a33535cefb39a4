/*
 * Checks how TestDataManager turns a tag string plus optional global filters into a filter map,
 * then uses that map to select rows from a JSON data set. Each test builds or parses a filter map
 * and compares the result with literal maps or lists.
 */
package io.lorsadex.runner.utils

import groovy.json.JsonSlurper
import groovy.json.internal.LazyMap
import org.junit.Test

import static org.junit.Assert.assertEquals
import static org.junit.Assert.fail

class TestDataManagerTest {

    /**
     * Repeated keys collect their values into one list, so Country becomes [EE, LV] alongside Test
     * Case [Test2].
     */
    static final String TAG = 'name=Environment; filter=[Country=EE,Country=LV,Test Case=Test2]'

    // Rows come from JsonSlurper, as they do in a test runner.
    static final LazyMap DATA = json('''{"Environment": [
        {"Country": "EE", "Test Case": "Test1"},
        {"Country": "LV", "Test Case": "Test2"},
        {"Country": "EE", "Test Case": "Test2"},
        {"Country": "LT", "Test Case": "Test2"}]}''')

    private static LazyMap json(String text) {
        return new JsonSlurper().parseText(text) as LazyMap
    }

    /**
     * Only a CifyPluginException counts as refusal; if the tag is accepted, fail throws an
     * AssertionError, which this catch does not swallow.
     */
    private static void assertRefused(String tag) {
        try {
            TestDataManager.getTestDataFilters(tag, "")
            fail("accepted " + tag)
        } catch (CifyPluginException ignored) {
        }
    }

    @Test
    void tagBecomesFilterMap() {
        LazyMap filterMap = TestDataManager.getTestDataFilters(TAG, "")
        assertEquals("Environment", filterMap.get("name"))
        assertEquals([], filterMap.get("languages"))
        assertEquals([Country: ["EE", "LV"], "Test Case": ["Test2"]], filterMap.get("filters"))
    }

    @Test
    void tagWithoutNameOrFilterIsRefused() {
        assertRefused('filter=[Country=EE]')
        // A name alone is not enough; an empty filter list is refused too.
        assertRefused('name=Environment; filter=[]')
    }

    @Test
    void globalFiltersWidenTheValuesAndAddLanguages() {
        // Global Country=LV joins the tag's EE, giving [EE, LV]; Language goes to languages, not
        // filters.
        LazyMap filterMap = TestDataManager.getTestDataFilters('name=Environment; filter=[Country=EE]', 'Country=LV,Language=EN')
        assertEquals([Country: ["EE", "LV"]], filterMap.get("filters"))
        assertEquals(["EN"], filterMap.get("languages"))
    }

    @Test
    void languageInTagIsNoRowFilter() {
        LazyMap filterMap = TestDataManager.getTestDataFilters('name=Environment; filter=[Country=LV,Language=ET]', "")
        assertEquals(["ET"], filterMap.get("languages"))
        // Language=ET only sets languages, so Country=LV alone selects the single LV row.
        assertEquals([[Country: "LV", "Test Case": "Test2"]], TestDataManager.getTestDataWithFilters(DATA, filterMap))
    }

    @Test
    void keepsRowsPassingEveryFilterInOrder() {
        // EE/Test1 fails Test Case and LT/Test2 fails Country, so two rows remain, in data order.
        List rows = TestDataManager.getTestDataWithFilters(DATA, TestDataManager.getTestDataFilters(TAG, ""))
        assertEquals([[Country: "LV", "Test Case": "Test2"], [Country: "EE", "Test Case": "Test2"]], rows)
    }

    @Test
    void plainFilterValueMustBeEqual() {
        // A plain string value, not a list, must equal the row's value.
        LazyMap filterMap = json('{"name": "Environment", "filters": {"Country": "EE"}}')
        List rows = TestDataManager.getTestDataWithFilters(DATA, filterMap)
        assertEquals([[Country: "EE", "Test Case": "Test1"], [Country: "EE", "Test Case": "Test2"]], rows)
    }
}
