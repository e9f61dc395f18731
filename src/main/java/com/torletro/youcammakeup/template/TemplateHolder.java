/*
 * Declares an empty package-private class that has no members.
 */
package com.torletro.youcammakeup.template;

class TemplateHolder {
}
