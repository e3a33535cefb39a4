// Keeps the rows of a JSON test-data file that a tag selects, as a test runner would.
// Arguments: data file, tag, and optional global filters (K=V,...).
import groovy.json.JsonSlurper
import groovy.json.internal.LazyMap
import io.lorsadex.runner.utils.CifyPluginException
import io.lorsadex.runner.utils.TestDataManager

LazyMap data = new JsonSlurper().parse(new File(args[0])) as LazyMap
try {
    LazyMap filterMap = TestDataManager.getTestDataFilters(args[1], args.length > 2 ? args[2] : "")
    println filterMap
    TestDataManager.getTestDataWithFilters(data, filterMap).each { println it }
} catch (CifyPluginException e) {
    // A refused tag is reported, not a stack trace.
    println e.message
}
