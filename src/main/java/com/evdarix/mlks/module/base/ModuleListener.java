/*
 * A single callback, refreshHeader, taking no arguments and returning nothing.
 */
package com.evdarix.mlks.module.base;

/**
 * A module that the host tells when the signed-in member changes, so it rebuilds its header.
 */
public interface ModuleListener {
  void refreshHeader();
}
