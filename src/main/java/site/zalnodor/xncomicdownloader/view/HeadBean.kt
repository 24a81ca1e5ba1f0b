/*
 * A data-less marker item whose presence makes the adapter show the header row.
 */
package site.zalnodor.xncomicdownloader.view

class HeadBean
