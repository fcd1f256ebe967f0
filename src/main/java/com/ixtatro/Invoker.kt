package com.ixtatro

/**
 * Declares an empty class with no members or constructor arguments.
 */
class Invoker
