package io.lorsadex.runner.utils

// Unchecked, so a refused test-data tag stops the run without every caller declaring it.
class CifyPluginException extends RuntimeException {

    CifyPluginException(String message) {
        super(message)
    }
}
