/*
 * Turns a test-data tag such as "name=X; filter=[K=V,...]" into a filter map, then keeps the rows
 * of the named data list that pass it. getTestDataFilters builds that map with the keys name,
 * languages and filters, and getTestDataWithFilters reads name and filters from it. Each row is
 * checked against every filter key through containsFilters and containsFilterKey.
 */
package io.lorsadex.runner.utils

import groovy.json.internal.LazyMap

import java.util.regex.Matcher
import java.util.regex.Pattern

public class TestDataManager {

    static List<LazyMap> getTestDataWithFilters(LazyMap dataMap, LazyMap testDataFilter) {
        String name = testDataFilter.get("name")
        LazyMap filters = testDataFilter.get("filters") as LazyMap
        List fullTestData = dataMap.get(name) as List
        List filteredList = new ArrayList()

        // Kept rows stay in their original order.
        fullTestData.each { LazyMap data -> if (containsFilters(filters, data)) filteredList.add(data) }
        return filteredList
    }

    static boolean containsFilters(LazyMap filters, LazyMap data) {
        // A row passes only when every filter entry holds, so an empty filter map keeps every row,
        // because 0 == 0.
        return filters.findAll({ containsFilterKey(data, it) }).size() == filters.size()
    }

    static boolean containsFilterKey(def data, def filter) {
        // A list value acts as a set of accepted values, so Country=[EE, LV] accepts a row with
        // Country=LV. Any other value must be equal.
        if (filter.getValue() instanceof List) {
            if (!(filter.getValue() as List).contains(data.get(filter.getKey())))
                return false
        } else {
            if (data.get(filter.key) != filter.getValue())
                return false
        }
        return true
    }

    static LazyMap getTestDataFilters(String testDataRegex, String globalFilters) {
        Pattern filterPattern = Pattern.compile('(filter=\\[)(.*?)(\\])')
        Pattern namePattern = Pattern.compile('(name=)(.*?)(;)')

        Matcher nameMatcher = namePattern.matcher(testDataRegex)
        Matcher filterMatcher = filterPattern.matcher(testDataRegex)

        // Non-greedy groups stop at the first ";" and the first "]". A missing part becomes "",
        // which the checks below reject.
        String matchedName = nameMatcher.find() ? nameMatcher.group(2) : ""
        String matchedFilter = filterMatcher.find() ? filterMatcher.group(2) : ""

        if (!matchedName) {
            throw new CifyPluginException("Scenario Outline name filter is not present! Example of the scenario Example name is " +
                    "TestData[name=Environment; filter=[Country=EE,Country=LV,Test Case=Test2]]")
        }
        if (!matchedFilter) {
            throw new CifyPluginException("Scenario Outline filter is not present! Example of the scenario Example filter is " +
                    "TestData[name=Environment; filter=[Country=EE,Country=LV,Test Case=Test2]]")
        }

        LazyMap filtersMap = new LazyMap()
        filtersMap.put("name", matchedName)
        filtersMap.put("languages", [])

        LazyMap filters = new LazyMap()
        // For example, "Country=EE,Country=LV,Test Case=Test2" gives {Country: [EE, LV], Test
        // Case: [Test2]}, while Language entries go to the languages list instead.
        matchedFilter.split(",").each {
            List filter = it.split("=")
            if (filter.first() == "Language") {
                (filtersMap.get("languages") as List).add(filter.last())
            } else {
                if (!filters.get(filter.first()))
                    filters.put(filter.first(), [])
                (filters.get(filter.first()) as List).add(filter.last())
            }
        }

        // Global filters add to the same value lists, which widens the values a key accepts rather
        // than narrowing them.
        if (!globalFilters.isEmpty()) {
            globalFilters.split(",").each {
                List filter = it.split("=")
                if (filter.first() == "Language") {
                    (filtersMap.get("languages") as List).add(filter.last())
                } else {
                    if (!filters.get(filter.first()))
                        filters.put(filter.first(), [])
                    (filters.get(filter.first()) as List).add(filter.last())
                }
            }
        }
        filtersMap.put("filters", filters)
        return filtersMap
    }
}
